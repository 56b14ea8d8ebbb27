/*
 * Stores map tiles on disk in grouped files and reads them back into the in-memory cache. Tiles
 * are grouped in 64x64 blocks, and each block has a .ind file of 4096 big-endian int slots holding
 * offsets into a .dat file, where each record is a little-endian length followed by the tile
 * bytes. saveTile appends to the .dat file and then records the offset in the .ind slot. loadTile
 * reads the slot, follows the offset and hands the bytes to the TileCache given through
 * setTileManager, so that must be set before any load can succeed. The constructor fixes the root
 * directory once, from the layer config and free space.
 */
package com.tencent.mapapi.map;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.mapapi.map.Tiles.TileRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * 本地的tile缓存
 */
final class DiskTileCache {

	// 每64*64个tile，存储到一个文件中
	private final int groupSize = 64;

	/**
	 * Root for all cache files: the chosen base path plus sosomapsdk and the layer name; it stays
	 * empty when no config is given.
	 */
	private String cacheDir;

	// diskcache成功读取到瓦片后，需要通知到tilemanager把有用数据交给一级缓存
	private TileCache tileManager = null;

	/**
	 * 构造器
	 * 
	 * @param context
	 *            当前Activity的上下文
	 */
	public DiskTileCache(Context context, LayerConfig config) {
		cacheDir = "";

		if (config == null)
			return;

		// Stays false when no custom path is set, so the default storage is chosen below.
		boolean cacheAvail = false;
		// 用户指定的缓存路径
		if (!config.cachePath.equals("")) {
			File tmpDir = new File(config.cachePath);
			cacheAvail = tmpDir.exists();
			if (!cacheAvail) {
				cacheAvail = tmpDir.mkdirs();
			}

			// 用户指定路径可用，则检查可用空间，小于5M作为不可用，走默认路径
			if (cacheAvail && getAvailableMegabytes(config.cachePath) < 5) {
				cacheAvail = false;
			}
		}
		if (!cacheAvail) {
			// 若用户未指定，或指定路径不可用，走默认路径
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 没有外插sd卡
				cacheDir = context.getFilesDir().getPath();
			} else {
				// 有外插sd卡
				cacheDir = Environment.getExternalStorageDirectory().getPath();

				// 检查外插卡的可用空间
				if (getAvailableMegabytes(cacheDir) < 5) {
					// If external storage has under 5 MB, the internal files dir is tried; if that
					// also has under 5 MB, external is used anyway, so a path is always chosen.
					cacheDir = context.getFilesDir().getPath();
					if (getAvailableMegabytes(cacheDir) < 5) {
						cacheDir = Environment.getExternalStorageDirectory()
								.getPath();
					}
				}
			}
		} else {
			// 用户指定的路径可用
			cacheDir = config.cachePath;
		}

		// 追加文件夹名
		cacheDir = cacheDir + File.separator + "sosomapsdk"
				+ File.separator + config.layerName;
	}

	/**
	 * 获取文件系统可用空间.
	 * 
	 * @param dirPath
	 *            要检查的目录
	 * @return 可用空间(M)
	 */
	private static long getAvailableMegabytes(String dirPath) {
		long availableSpare = 0;
		try {
			StatFs sf = new StatFs(dirPath);
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			// Long arithmetic avoids int overflow; e.g. 2560 blocks of 4096 bytes is 10,485,760
			// bytes, which is 10 MB.
			availableSpare = (availCount * blockSize) / 1024 / 1024;
		} catch (Exception e) {
			// Any failure, such as a path StatFs cannot read, yields 0, which callers treat as
			// under 5 MB.
			availableSpare = 0;
		}
		return availableSpare;
	}

	/**
	 * 获取tile应当在本地文件系统的路径
	 * 
	 * @param tileX
	 *            tile的横坐标
	 * @param tileY
	 *            tile的纵坐标
	 * @param tileZoom
	 *            tile的缩放级别
	 * @return 文件路径
	 */
	//生成文件名格式zoom_y_x.ind(dat)
	private String[] getFileNames(int tileX, int tileY, int tileZoom, boolean isRead) {
		// Tile coordinates become group coordinates; e.g. tile (130, 70) falls in group (2, 1).
		tileX /= groupSize;
		tileY /= groupSize;

		// Groups are spread over subdirectories of ten per axis, so group (2, 1) at zoom 10 goes
		// in cacheDir/10/0/0/ with files 10_1_2.ind and 10_1_2.dat.
		int x = tileX / 10;
		int y = tileY / 10;

		StringBuilder path = new StringBuilder();
		path.append(cacheDir);
		path.append("/");
		path.append(tileZoom);
		path.append("/");
		path.append(x);
		path.append("/");
		path.append(y);
		path.append("/");
		
		String name = path.toString();

		// 写入时要尝试创建目录
		if (!isRead) {
			// Only saves create the directory; reads just build the path.
			File directory = new File(name);
			if (!directory.exists()) {
				directory.mkdirs();	
			}
		}

		path.append(tileZoom);
		path.append("_");
		path.append(tileY);
		path.append("_");
		path.append(tileX);
		String[] names = new String[2];
		names[0] = path.toString() + ".ind";
		names[1] = path.toString() + ".dat";
		return names;
	}

	/**
	 * 设置缓存管理器，供通知数据用
	 * 
	 * @param tileManager
	 */
	public final void setTileManager(TileCache tileManager) {
		this.tileManager = tileManager;
	}

	/**
	 * 
	 * 将一个int编码到4个字节中
	 * 
	 * @param i
	 *            要编码的int
	 * @param isBigEnding
	 *            是否要编码成大端法
	 * @return 字节数组
	 */
	private static byte[] encodeInt(int i, boolean isBigEnding) {
		byte[] bt = new byte[4];
		// 支持编码成大端法，否则为小端法
		if (isBigEnding) {
			// Big-endian puts the high byte first: 0x12345678 becomes 12 34 56 78, while
			// little-endian gives 78 56 34 12.
			bt[3] = (byte) (i & 0xff);
			bt[2] = (byte) ((i & 0xff00) >> 8);
			bt[1] = (byte) ((i & 0xff0000) >> 16);
			bt[0] = (byte) ((i & 0xff000000) >> 24);
		} else {
			bt[0] = (byte) (i & 0xff);
			bt[1] = (byte) ((i & 0xff00) >> 8);
			bt[2] = (byte) ((i & 0xff0000) >> 16);
			bt[3] = (byte) ((i & 0xff000000) >> 24);
		}
		return bt;
	}

	/**
	 * 
	 * 从字节中解码一个int
	 * 
	 * @param bt
	 *            编码体
	 * @param isBigEnding
	 *            是否大端法
	 * @return 解码之后的int
	 */
	private static int decodeInt(byte[] bt, boolean isBigEnding) {
		if (isBigEnding) {
			// Each byte is masked after shifting because Java bytes sign-extend; four 0xFF bytes
			// decode to -1, the value of an empty index slot.
			return (bt[3] & 0xff) | ((bt[2] << 8) & 0xff00)
					| ((bt[1] << 16) & 0xff0000) | ((bt[0] << 24) & 0xff000000);
		} else {
			return (bt[0] & 0xff) | ((bt[1] << 8) & 0xff00)
					| ((bt[2] << 16) & 0xff0000) | ((bt[3] << 24) & 0xff000000);
		}
	}

	/**
	 * 根据64*64group组中的tile位置,算出他们在索引中的正确位置
	 * 
	 * @param tileX
	 *            tile的横坐标
	 * @param tileY
	 *            tile的纵坐标
	 * @return 索引中的位置序号
	 */
	private static int getIndexPosition(int tileX, int tileY) {
		// Slot = (x mod 64) * 64 + (y mod 64); tile (130, 70) gets 2*64+6 = 134, found at byte 536
		// of the .ind file. Negative coordinates can give a negative slot, which callers reject.
		int x = tileX % 64;
		int y = tileY % 64;
		return x * 64 + y;
	}

	/**
	 * 从文件中读取tile的数据体
	 * 
	 * @param fileName
	 *            要读的文件
	 * @param index
	 *            数据段下标
	 * @return 读出的数据
	 */
	private static byte[] readTileData(String fileName, int index) {
		byte[] rst = null;
		File f = new File(fileName);
		if (f.exists()) {
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(f, "r");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			if (raf != null) {
				byte[] bytRead = new byte[4];
				// index is a byte offset into the .dat file, pointing at the record's 4-byte
				// little-endian length prefix.
				long position = index;
				try {
					raf.seek(position);
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					raf.read(bytRead, 0, 4);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				int nReadLen = decodeInt(bytRead, false);
				// A zero or negative length means no record here, and null is returned.
				if (nReadLen <= 0) {
					// 无数据，没读到
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					rst = new byte[nReadLen];
					try {
						// The tile bytes follow the length prefix directly.
						raf.read(rst, 0, nReadLen);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return rst;
	}

	/**
	 * 尝试读取本地缓存
	 * 
	 * @param coord
	 *            需要读取的tile坐标
	 * @return true找到数据，false没有找到数据
	 */
	public final boolean loadTile(TileRequest coord) {
		boolean bGood = false;
		// isRead is true so lookups never create directories.
		String[] names = getFileNames(coord.x, coord.y, coord.z, true);
		if (names == null || names.length != 2 || names[0].equals("") || names[1].equals("")) {
			bGood = false;
			return bGood;
		}

		File indFile = new File(names[0]);

		if (!indFile.exists()) {
			// 整个索引都没有，认为没有这个瓦片
			bGood = false;
			return bGood;
		}
		// 拿这个点在索引中的下标
		int nPos = getIndexPosition(coord.x, coord.y);
		if (nPos < 0) {
			bGood = false;
			return bGood;
		}

		// 打开索引文件
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(indFile, "r");
			// Each slot is 4 bytes, so slot n starts at byte n*4.
			raf.seek(nPos * 4);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		byte[] bytRead = new byte[4];

		try {
			raf.read(bytRead, 0, 4);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Index entries are big-endian, unlike the little-endian length prefixes in the .dat file.
		int nIndex = decodeInt(bytRead, true);

		try {
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 索引文件中没有记录
		if (nIndex == -1) {
			// -1 is what the 0xFF-filled new index holds for slots never written.
			bGood = false;
			return bGood;
		}

		// 除去索引文件读取到无效数据时，应去数据文件读取
		byte[] rst = null;
		// Besides -1, the values -2, -3 and -100 are not read as offsets either, so such slots end
		// as not found.
		if (nIndex != -2 && nIndex != -3 && nIndex != -100) {
			rst = readTileData(names[1], nIndex);
		}

		// 数据文件找不到，不对
		if (rst == null) {
			bGood = false;
			return bGood;
		} else {
			// 记录在本地找到
			bGood = true;
			// 将读到的数据，通知给缓存管理器
			String keyName = new StringBuilder().append(coord.x).append("-")
					.append(coord.y).append("-").append(coord.z).toString();
			// Bytes are handed on under the key x-y-z; without a TileCache the load counts as
			// failed, otherwise the result is whatever putTile returns.
			if (tileManager == null) {
				bGood = false;
			} else {
				bGood = tileManager.putTile(rst, keyName);
			}
		}
		return bGood;
	}

	/**
	 * 将数据体按照tile的坐标保存到本地文件.
	 * 
	 * @param bytData
	 *            要保存的数据体
	 * @param tileX
	 *            tile的横坐标
	 * @param tileY
	 *            tile的纵坐标
	 * @param tileZoom
	 *            tile的缩放级别
	 * @return true表示保存成功，false保存失败
	 */
	public synchronized final boolean saveTile(byte[] bytData, int tileX, int tileY, int tileZoom) {
		// synchronized keeps concurrent saves on this instance from interleaving their appends and
		// index writes.
		if (bytData == null || bytData.length <= 0) {
			return false;
		}
		int nBytLen = bytData.length;
		if (nBytLen <= 0) {
			return false;
		}

		// 文件名
		String[] names = getFileNames(tileX, tileY, tileZoom, false);
		if (names == null || names.length != 2 || names[0].equals("")
				|| names[1].equals("")) {

			return false;
		}

		// 一个组中的所有图片数据都放在dat文件中
		File datFile = new File(names[1]);
		if (!datFile.exists()) {
			boolean bRet = false;
			try {
				bRet = datFile.createNewFile();
			} catch (IOException e) {

				e.printStackTrace();
			}
			if (!bRet) {
				return false;
			}
		}
		// 写入dat文件
		RandomAccessFile raf = null;
		long lWrite = 0;
		try {
			// rws mode writes content and metadata synchronously, so the record is on storage
			// before the index is updated to point at it.
			raf = new RandomAccessFile(datFile, "rws");
			byte[] bytLen = encodeInt(nBytLen, false);
			// The record is appended at the current end, and this old length is the offset saved
			// in the index. Saving a tile again appends a new record and repoints the slot,
			// leaving the old bytes in place.
			lWrite = raf.length();
			raf.seek(lWrite);
			raf.write(bytLen);
			raf.write(bytData);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
				}
			}
		}
		// 写入ind文件
		File indFile = new File(names[0]);
		long lLen = 0;
		if (!indFile.exists()) {
			boolean bRet = false;
			try {
				bRet = indFile.createNewFile();
			} catch (IOException e) {

				e.printStackTrace();
			}
			if (!bRet) {
				return false;
			}
		}
		RandomAccessFile indRaf = null;
		try {
			indRaf = new RandomAccessFile(indFile, "rws");
			lLen = indRaf.length();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (lLen == 0) {
			// A fresh index gets 4096 slots * 4 bytes = 16384 bytes of 0xFF, so every unwritten
			// slot reads as -1.
			byte[] emptyIndex = new byte[16384];
			Arrays.fill(emptyIndex, (byte) 0xFF);
			if (indRaf == null) {
				return false;
			}

			try {
				indRaf.write(emptyIndex);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		int nPos = getIndexPosition(tileX, tileY);
		if (nPos < 0) {
			try {
				indRaf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
		try {
			indRaf.seek(nPos * 4);
			// The offset is stored as a big-endian int, matching the decode in loadTile.
			byte[] bytLen = encodeInt((int) lWrite, true);
			indRaf.write(bytLen);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (indRaf != null) {
				try {
					indRaf.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
	}
}

/*
 * Downloads an APK described by an APKFileBean over HttpURLConnection into a RandomAccessFile, and
 * reports progress, completion, errors or no network to the bean's Handler. It uses the file and
 * completed sizes saved in ShareFileUtils to choose among three paths: skip the download, resume
 * it, or first fetch the content length and start from zero. startDownLoad runs this on a new
 * thread, while startDownLoad2 runs the same steps on the calling thread. Progress lives in the
 * shared bean, whose mCompleteSize grows as bytes are written, and isInterrupt is polled to stop
 * without a message.
 */
package com.raltelio.basic;

import android.os.Message;

import com.raltelio.bean.APKFileBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FilethreadDownLoad {

	/**
	 * Values for Message.what. DOWN_LOAD_OK is used both for progress updates and for the final
	 * completion message.
	 */
	public static final int DOWN_LOAD_OK = 1001;
	public static final int DOWN_LOAD_ERROR = 1002;
	public static final int NO_DOWN = 1003;
	public static final int NO_NET = 1004;

	/**
	 * The bean carries the inputs (URL, paths, timeout, context, handler), the mutable byte
	 * counters, and the interrupt flag.
	 */
	private APKFileBean mFileBean;

	public FilethreadDownLoad(APKFileBean nFileBean) {
		mFileBean = nFileBean;
	}

	/**
	 * Runs on the caller's thread, so calling it from the UI thread blocks on network I/O.
	 */
	public void startDownLoad2() {
		if (BasicUtils.getNetWorkType(mFileBean.mContext) == BasicUtils.TYPE_NO) {
			Message message = new Message();
			message.what = NO_NET;
			mFileBean.mHandler.sendMessage(message);
			return;
		}

		HttpURLConnection con;

		try {
			URL url = new URL(mFileBean.mUrl);
			int fileSize = ShareFileUtils.getInt(Constants.APKFILESIZE, 0);
			int completeSize = ShareFileUtils.getInt(Constants.APKCOMPLETESIZE,
					0);
			// If both saved sizes are zero, this check fails and neither of the next two branches
			// resumes, so the length is fetched from the server.
			if (completeSize > 0 && completeSize == fileSize) {

				mFileBean.mStartPos = 0;
				mFileBean.mEndPos = fileSize;
				mFileBean.mCompleteSize = fileSize;
				mFileBean.mFileSize = fileSize;

				Message message = new Message();
				message.what = NO_DOWN;
				message.obj = mFileBean;
				mFileBean.mHandler.sendMessage(message);
			} else {
				// Resume case, for example saved 300 of 1000 bytes: a progress message is sent
				// first, then the request below asks for bytes from 300 to 1000.
				if (completeSize < fileSize) {
					mFileBean.mFileSize = fileSize;
					mFileBean.mStartPos = 0;
					mFileBean.mEndPos = fileSize;
					mFileBean.mCompleteSize = completeSize;
					Message message = new Message();
					message.what = DOWN_LOAD_OK;
					message.obj = mFileBean;
					mFileBean.mHandler.sendMessage(message);
				} else {
					// This connection is used only to learn the content length; it is closed
					// before the ranged request is opened.
					con = (HttpURLConnection) url.openConnection();

					con.setConnectTimeout(mFileBean.mTimeOut);
					con.setRequestMethod("GET");
					con.connect();

					if (mFileBean.isInterrupt) {
						return;
					}

					// getContentLength returns -1 when the server sends no length, which leaves
					// mEndPos at -1.
					mFileBean.mFileSize = con.getContentLength();
					con.disconnect();


					mFileBean.mStartPos = 0;
					mFileBean.mEndPos = mFileBean.mFileSize;
					mFileBean.mCompleteSize = 0;
				}

				con = (HttpURLConnection) url.openConnection();
				con.setConnectTimeout(mFileBean.mTimeOut);
				con.setRequestMethod("GET");
				// The start offset is mStartPos + mCompleteSize, matching the seek below, so the
				// bytes received are written where the file left off.
				con.setRequestProperty(
						"Range",
						"bytes=" + (mFileBean.mStartPos + mFileBean.mCompleteSize)
								+ "-" + mFileBean.mEndPos);
				con.connect();
				if (mFileBean.isInterrupt) {
					return;
				}

				File file = new File(mFileBean.mSavePath);

				if (!file.exists()) {
					file.mkdirs();

				}
				// The "rwd" mode writes content changes synchronously to the device, so the bytes
				// on disk match mCompleteSize as the loop advances.
				RandomAccessFile raf = new RandomAccessFile(
						mFileBean.mSaveFullPath, "rwd");

				raf.seek(mFileBean.mStartPos + mFileBean.mCompleteSize);


				InputStream is = con.getInputStream();
				// The buffer is one fiftieth of the file, for example 100000 bytes for 5000000.
				// The max with 1 keeps it non-empty when the size is under 50 or is -1.
				byte[] buffer = new byte[Math.max(mFileBean.mFileSize / 50, 1)];
				int length = 0;
				int complete = 0;
				while (true) {

					length = is.read(buffer);
					if (length == -1) {
						Message message = new Message();
						message.what = DOWN_LOAD_OK;
						message.obj = mFileBean;
						mFileBean.mHandler.sendMessage(message);
						con.disconnect();
						break;
					} else {
						complete += length;
						raf.write(buffer, 0, length);
						mFileBean.mCompleteSize += length;
						// An interrupt returns right after the current chunk is written, without a
						// message and without closing the connection.
						if (mFileBean.isInterrupt) {
							return;
						}

						// A progress message is sent about every fiftieth of the file. With a
						// 5000000-byte file, a message is sent once more than 100000 bytes have
						// arrived since the last one.
						if (complete > mFileBean.mFileSize / 50) {
							complete = 0;
							Message message = new Message();
							message.what = DOWN_LOAD_OK;
							message.obj = mFileBean;
							mFileBean.mHandler.sendMessage(message);
						}
					}
				}
			}

		} catch (IOException e) {
			// A failed connection, open or read sends DOWN_LOAD_ERROR with the bean, so the
			// receiver can read how many bytes were saved.
			e.printStackTrace();
			Message message = new Message();
			message.what = DOWN_LOAD_ERROR;
			message.obj = mFileBean;
			mFileBean.mHandler.sendMessage(message);
		}

	}

	public void startDownLoad() {
		if (BasicUtils.getNetWorkType(mFileBean.mContext) == BasicUtils.TYPE_NO) {
			Message message = new Message();
			message.what = NO_NET;
			mFileBean.mHandler.sendMessage(message);
			return;
		}

		// The work below is identical to startDownLoad2; only the thread it runs on differs. The
		// no-network check above still runs on the caller's thread.
		Thread lodingThread = new Thread(new Runnable() {

			@Override
			public void run() {

				HttpURLConnection con;

				try {
					URL url = new URL(mFileBean.mUrl);
					int fileSize = ShareFileUtils.getInt(Constants.APKFILESIZE,
							0);
					int completeSize = ShareFileUtils.getInt(
							Constants.APKCOMPLETESIZE, 0);
					if (completeSize > 0 && completeSize == fileSize) {

						mFileBean.mStartPos = 0;
						mFileBean.mEndPos = fileSize;
						mFileBean.mCompleteSize = fileSize;
						mFileBean.mFileSize = fileSize;

						Message message = new Message();
						message.what = NO_DOWN;
						message.obj = mFileBean;
						mFileBean.mHandler.sendMessage(message);
					} else {
						if (completeSize < fileSize) {
							mFileBean.mFileSize = fileSize;
							mFileBean.mStartPos = 0;
							mFileBean.mEndPos = fileSize;
							mFileBean.mCompleteSize = completeSize;
							Message message = new Message();
							message.what = DOWN_LOAD_OK;
							message.obj = mFileBean;
							mFileBean.mHandler.sendMessage(message);
						} else {
							con = (HttpURLConnection) url.openConnection();

							con.setConnectTimeout(mFileBean.mTimeOut);
							con.setRequestMethod("GET");
							con.connect();

							if (mFileBean.isInterrupt) {
								return;
							}

							mFileBean.mFileSize = con.getContentLength();
							con.disconnect();


							mFileBean.mStartPos = 0;
							mFileBean.mEndPos = mFileBean.mFileSize;
							mFileBean.mCompleteSize = 0;
						}

						con = (HttpURLConnection) url.openConnection();
						con.setConnectTimeout(mFileBean.mTimeOut);
						con.setRequestMethod("GET");
						con.setRequestProperty("Range", "bytes="
								+ (mFileBean.mStartPos + mFileBean.mCompleteSize)
								+ "-" + mFileBean.mEndPos);
						con.connect();
						if (mFileBean.isInterrupt) {
							return;
						}

						File file = new File(mFileBean.mSavePath);

						if (!file.exists()) {
							file.mkdirs();

						}
						RandomAccessFile raf = new RandomAccessFile(
								mFileBean.mSaveFullPath, "rwd");

						raf.seek(mFileBean.mStartPos + mFileBean.mCompleteSize);


						InputStream is = con.getInputStream();
						byte[] buffer = new byte[Math.max(mFileBean.mFileSize / 50, 1)];
						int length = 0;
						int complete = 0;
						while (true) {

							length = is.read(buffer);
							if (length == -1) {
								Message message = new Message();
								message.what = DOWN_LOAD_OK;
								message.obj = mFileBean;
								mFileBean.mHandler.sendMessage(message);
								con.disconnect();
								break;
							} else {
								complete += length;
								raf.write(buffer, 0, length);
								mFileBean.mCompleteSize += length;
								if (mFileBean.isInterrupt) {
									return;
								}

								if (complete > mFileBean.mFileSize / 50) {
									complete = 0;
									Message message = new Message();
									message.what = DOWN_LOAD_OK;
									message.obj = mFileBean;
									mFileBean.mHandler.sendMessage(message);
								}
							}
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = DOWN_LOAD_ERROR;
					message.obj = mFileBean;
					mFileBean.mHandler.sendMessage(message);
				}

			}
		});
		lodingThread.start();

	}

	/**
	 * Returns the shared bean, whose counters the download thread may be updating at the same
	 * time.
	 */
	public APKFileBean getmFileBean() {
		return mFileBean;
	}

}

/*
 * Declares an empty public class with no fields or methods.
 */
package com.raltelio.basic;

public class AddressManage {
}

/*
 * Defines custom permission names as constants inside the nested class permission, so code can
 * refer to them by name; each value is a fixed literal.
 */
package com.quaviro.sled;

public final class Manifest {

	public static final class permission {
		public static final String PROCESS_PUSH_MSG = "cn.bingosoft.link.permission.PROCESS_PUSH_MSG";
		public static final String PUSH_PROVIDER = "cn.bingosoft.link.permission.PUSH_PROVIDER";
		public static final String PUSH_WRITE_PROVIDER = "cn.bingosoft.link.permission.PUSH_WRITE_PROVIDER";
		public static final String C2D_MESSAGE = "cn.bingosoft.link.permission.C2D_MESSAGE";
		public static final String MIPUSH_RECEIVE = "cn.bingosoft.link.permission.MIPUSH_RECEIVE";
		public static final String MESSAGE = "cn.bingosoft.link.push.permission.MESSAGE";
	}
}

package com.qx.fchj150301.willingox.entity;

public class KeChengData {
	public String keMu;//课目
	/**
	 * num and weeknum are plain ints, and no range is checked here.
	 */
	public int num; //节次
	public int weeknum;//星期
}

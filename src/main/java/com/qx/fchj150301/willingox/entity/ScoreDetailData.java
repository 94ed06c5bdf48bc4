/*
 * One score line: id, py, name and score kept as text.
 */
package com.qx.fchj150301.willingox.entity;

public class ScoreDetailData {
	 public String id;
	 public String py;
	 public String name;
	 public String score;
}

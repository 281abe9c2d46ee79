/*
 * Single shared instance, created eagerly, that holds a selected item's creation time, label and
 * position. Every caller of getInstance reads and writes the same fields, and positon stays at 10
 * until it is set.
 */
package com.android.liduoduo.model;

public class Chooseyouhui {
	private Chooseyouhui(){
		
	}
	
	private static Chooseyouhui instance = new Chooseyouhui();
	
	public static Chooseyouhui getInstance(){
		return instance;
	}
	
	private String create_time;
	private String lable;
	private int positon = 10;
	
	public String getCreate_time() {
		return create_time;
	}
	public String getLable() {
		return lable;
	}
	public int getPositon() {
		return positon;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setLable(String lable) {
		this.lable = lable;
	}
	public void setPositon(int positon) {
		this.positon = positon;
	}
	
	
}

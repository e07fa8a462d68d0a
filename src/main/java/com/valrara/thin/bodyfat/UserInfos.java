/*
 * Holds one user's profile values in a mutable bean with a getter and setter pair per field and no
 * validation, so any value a caller sets is stored as given. Instances are built empty and filled
 * field by field, or built in one call with the full constructor. They can be passed whole through
 * Java serialization, and WBYService keeps one and hands it to the scale manager when syncing user
 * info.
 */
package com.valrara.thin.bodyfat;

import android.graphics.Bitmap;

import java.io.Serializable;

public class UserInfos implements Serializable
{
	/**
	 * Java serialization compares this value when reading an object back, so changing it makes
	 * previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private int sex;
	private float age;
	private String birthday;
	private Bitmap headion;
	private float height;
	private float weight;
	private float bmi;
	private int wei_status;
	private int bmi_status;
	private String dataChartName;
    private String email;
    private int syncflag;
    private float mubiao;
    private int weidanwei;
    private int tdanwei;
    
	/**
	 * Leaves every numeric field at zero and every String and Bitmap reference null until the
	 * setters run.
	 */
	public UserInfos() {
		super();
	}
	public float getAge() {
		return age;
	}
	public String getBirthday() {
		return birthday;
	}
	public float getBmi() {
		return bmi;
	}
	public int getBmi_status() {
		return bmi_status;
	}
	public String getDataChartName() {
		return dataChartName;
	}
	public String getEmail() {
		return email;
	}
	public Bitmap getHeadion() {
		return headion;
	}
	public float getHeight() {
		return height;
	}
	public int getId() {
		return id;
	}
	public float getMubiao() {
		return mubiao;
	}
	public String getName() {
		return name;
	}
	public int getSex() {
		return sex;
	}
	public int getSyncflag() {
		return syncflag;
	}
	public int getTdanwei() {
		return tdanwei;
	}
	public int getWei_status() {
		return wei_status;
	}
	public int getWeidanwei() {
		return weidanwei;
	}
	public float getWeight() {
		return weight;
	}
	public void setAge(float age) {
		this.age = age;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setBmi(float bmi) {
		this.bmi = bmi;
	}
	public void setBmi_status(int bmi_status) {
		this.bmi_status = bmi_status;
	}
	public void setDataChartName(String dataChartName) {
		this.dataChartName = dataChartName;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setHeadion(Bitmap headion) {
		this.headion = headion;
	}
	public void setHeight(float height) {
		this.height = height;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setMubiao(float mubiao) {
		this.mubiao = mubiao;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public void setSyncflag(int syncflag) {
		this.syncflag = syncflag;
	}
	public void setTdanwei(int tdanwei) {
		this.tdanwei = tdanwei;
	}
	public void setWei_status(int wei_status) {
		this.wei_status = wei_status;
	}
	public void setWeidanwei(int weidanwei) {
		this.weidanwei = weidanwei;
	}
	public void setWeight(float weight) {
		this.weight = weight;
	}
	/**
	 * Reports only id, sex, age and height, so log output built from it omits the name, email,
	 * weight and the other fields.
	 */
	@Override
	public String toString() {
		return "UserInfos [id=" + id + ", sex=" + sex + ", age=" + age
				+ ", height=" + height + "]";
	}
	/**
	 * Assigns each field from the parameter in the same position. Several neighbouring parameters
	 * share a type, such as the int pair wei_status and bmi_status or the floats height, weight
	 * and bmi, so swapped arguments still compile and silently store values in the wrong fields.
	 */
	public UserInfos(int id, String name, int sex, float age, String birthday,
			Bitmap headion, float height, float weight, float bmi,
			int wei_status, int bmi_status, String dataChartName, String email,
			int syncflag, float mubiao, int weidanwei, int tdanwei) {
		super();
		this.id = id;
		this.name = name;
		this.sex = sex;
		this.age = age;
		this.birthday = birthday;
		this.headion = headion;
		this.height = height;
		this.weight = weight;
		this.bmi = bmi;
		this.wei_status = wei_status;
		this.bmi_status = bmi_status;
		this.dataChartName = dataChartName;
		this.email = email;
		this.syncflag = syncflag;
		this.mubiao = mubiao;
		this.weidanwei = weidanwei;
		this.tdanwei = tdanwei;
	}
	
}

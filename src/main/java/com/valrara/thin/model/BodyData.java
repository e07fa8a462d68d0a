package com.valrara.thin.model;

/**
 * 身材数据类
 */
public class BodyData {
  /**
   * Zero is the marker for a missing value, so a real reading of 0 cannot be told apart from no
   * data.
   */
  public static final float NO_DATA = 0f;
  public float protein; // 蛋白质
  public float visceral_fat;// 内脏脂肪
  public float fat;  // 脂肪
  public float muscle;  // 肌肉
  public float bone; // 骨量
  public float body_age; // 年龄
  public float bmr;//基础代谢
  public float weight; // 体重
  public float water; //体水分
  public int year;
  public int month;
  public int day;
  public String id;
  /**
   * Eight slots, each starting at NO_DATA until filled.
   */
  public float datas[] = {NO_DATA, NO_DATA, NO_DATA, NO_DATA, NO_DATA, NO_DATA, NO_DATA, NO_DATA};

  public boolean isStart;//是否是第一次数据
  public boolean isEnd;//是否是最后一次数据

}

package com.ixvonex.expensemanager;

public final class R {
  private R() {}

  public static final class color {
    public static int ssta_bg = 0x7f050011;
    public static int ssta_nav = 0x7f050012;
    private color() {}
  }

  public static final class drawable {
    public static int google_g = 0x7f070013;
    public static int nav_backup = 0x7f07001f;
    public static int nav_cats = 0x7f070020;
    public static int nav_home = 0x7f070021;
    public static int nav_month = 0x7f070022;
    public static int ssta_logo = 0x7f070030;
    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0b0000;
    public static int ic_maskable = 0x7f0b0001;
    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0c0003;
    private string() {}
  }

  public static final class style {
    public static int Theme_SSTAExpense = 0x7f0d000b;
    private style() {}
  }

  public static final class xml {
    public static int share_paths = 0x7f0f0000;
    private xml() {}
  }
}

package com.cysavia.payments.iap;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static final int unipay_anim_in_from_left = 0x7f010004;
    public static final int unipay_anim_in_from_right = 0x7f010005;
    public static final int unipay_anim_out_to_left = 0x7f010006;
    public static final int unipay_anim_out_to_right = 0x7f010007;
  }

  public static final class drawable {
    private drawable() {}

    public static final int unipay_pic_load = 0x7f050025;
    public static final int unipay_pic_tipsbg_thin = 0x7f050026;
  }

  public static final class id {
    private id() {}

    public static final int unipay_id_LoadingTxt = 0x7f060037;
    public static final int unipay_id_ProgressDialog = 0x7f060038;
    public static final int unipay_id_WebView = 0x7f060039;
    public static final int unipay_progress = 0x7f06003a;
  }

  public static final class layout {
    private layout() {}

    public static final int unipay_layout_activity_web = 0x7f080007;
    public static final int unipay_layout_activity_web_x5 = 0x7f080008;
    public static final int unipay_layout_loadding = 0x7f080009;
  }

  public static final class style {
    private style() {}

    public static final int unipay_text = 0x7f0b000f;
    public static final int unipay_toast = 0x7f0b0010;
  }
}

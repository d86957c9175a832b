package com.google.android.play.corecommon;

/** Wrapper for resource constants. */
public final class R {

  private R() {}

  /** Wrapper for style resource IDs. */
  public static final class style {

    private style() {}

    public static int Theme_PlayCore_Transparent = 2131886858;
  }
}

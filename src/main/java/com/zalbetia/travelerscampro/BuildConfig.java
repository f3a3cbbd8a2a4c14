package com.zalbetia.travelerscampro;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

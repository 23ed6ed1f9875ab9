package com.dorvenex.cardiocanina;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}

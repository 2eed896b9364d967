package com.cysavia.leagueoflegends;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cysavia.league.teamfighttactics.pbe";
  public static final String BUILD_TYPE = "unified-public";
  public static final int VERSION_CODE = 7771127;
  public static final String VERSION_NAME = "16.11.7771127";
}

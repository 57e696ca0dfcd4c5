package com.simple.recognition;

public final class Manifest {
  public static final class permission {
    /** Permission to receive JPush messages. */
    public static final String JPUSH_MESSAGE="com.simple.recognition.permission.JPUSH_MESSAGE";
  }
}

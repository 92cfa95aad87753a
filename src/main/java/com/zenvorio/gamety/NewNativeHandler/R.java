package com.zenvorio.gamety.NewNativeHandler;

public final class R {
  private R() {}
}

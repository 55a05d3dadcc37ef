package bml.prods.plasmalwp;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}

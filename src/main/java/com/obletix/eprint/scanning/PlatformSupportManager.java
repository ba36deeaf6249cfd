package com.obletix.eprint.scanning;

/**
 * Hands out the implementation given for an interface type (this app has only the default one
 * for each interface).
 */
public abstract class PlatformSupportManager<T> {

  private final T defaultImplementation;

  protected PlatformSupportManager(Class<T> managedInterface, T defaultImplementation) {
    this.defaultImplementation = defaultImplementation;
  }

  public T build() {
    return defaultImplementation;
  }

}

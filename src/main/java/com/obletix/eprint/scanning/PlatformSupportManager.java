package com.obletix.eprint.scanning;

/**
 * Holds an interface type and the implementation used for it; build() hands that implementation
 * out (this app has only the default one for each interface).
 */
public abstract class PlatformSupportManager<T> {

  private final Class<T> managedInterface;
  private final T defaultImplementation;

  protected PlatformSupportManager(Class<T> managedInterface, T defaultImplementation) {
    this.managedInterface = managedInterface;
    this.defaultImplementation = defaultImplementation;
  }

  public T build() {
    return defaultImplementation;
  }

}

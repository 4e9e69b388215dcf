package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit, the base of what Fabric.with starts; the registry serves no Fabric.
 */
public abstract class Kit {
}

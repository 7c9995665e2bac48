package jp.co.sellenix.advsys.resource;

/**
 * An object held in a resource pool's object slots (ResourcePool.objects) beside its sprites and
 * textures; the pool only stores and drops it.
 */
public class ResourceObject {
}

package com.miverio.symphony.api.common.error;

/**
 * TODO: consider changing the location where the entity is created
 *
 */
public enum RateLimitedEntity implements ErrorContextEntity<RateLimitedEntity> {
    IP_ADDRESS("rateLimitedIp");

    private String keyName;

    RateLimitedEntity(String key) {
        keyName = key;
    }

    @Override
    public String key() {
        return keyName;
    }

    @Override
    public RateLimitedEntity fromString(String key) {
        // Only the exact constant name "IP_ADDRESS" resolves; the key "rateLimitedIp" returns
        // null.
        return fromString(key, RateLimitedEntity.class);
    }
}

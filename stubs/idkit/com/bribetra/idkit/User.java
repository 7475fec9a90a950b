/*
 * Stand-in for the fingerprint SDK's User (no registry serves the SDK): tags, custom data and
 * fingerprints. A fingerprint's template is the SHA-256 digest of its image, so the same image
 * always gives the same template; the user's template is that of its first fingerprint.
 */
package com.bribetra.idkit;

import com.bribetra.commons.img.RawGrayscaleImage;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class User {

    private final UserTags tags = new UserTags();
    private byte[] customData;
    private byte[] template;

    public User(IDKit idKit) {
    }

    public void addFingerprint(IDKit.FingerPosition position, RawGrayscaleImage image) throws IDKitException {
        if (image.getPixels() == null || image.getPixels().length != image.getWidth() * image.getHeight()) {
            throw new IDKitException("Image size does not match its width and height");
        }
        if (template == null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(ByteBuffer.allocate(8).putInt(image.getWidth()).putInt(image.getHeight()).array());
                template = digest.digest(image.getPixels());
            } catch (NoSuchAlgorithmException e) {
                throw new IDKitException(e.getMessage());
            }
        }
    }

    public void setTag(String name, String value) {
        tags.put(name, value);
    }

    public UserTags getTags() {
        return tags;
    }

    public void setCustomData(byte[] customData) {
        this.customData = customData;
    }

    public byte[] getCustomData() {
        return customData;
    }

    boolean hasFingerprint() {
        return template != null;
    }

    public byte[] exportUserTemplate(IDKit.TemplateFormat format) throws IDKitException {
        if (template == null) {
            throw new IDKitException("User has no fingerprint");
        }
        return template.clone();
    }
}

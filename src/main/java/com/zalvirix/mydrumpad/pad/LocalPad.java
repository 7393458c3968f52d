/*
 * Holds one pad's metadata: title, uploader, demo link, counts, user and an id. The id is kept
 * only in encrypted hex form, and the setter and getter translate it both ways.
 */
package com.zalvirix.mydrumpad.pad;

import com.zalvirix.mydrumpad.crypto.Crypto;
import com.zalvirix.mydrumpad.utils.HexUtils;

public class LocalPad {
        private String title;
        private String uploader;
        private String demoLink;

        private String id;
        private long downloadCount;
        private int likes;
        private int dislikes;
        private PadUser user;

        public void setDemoLink(String demoLink) {
                this.demoLink = demoLink;
        }

        /**
         * The id must be non-null. It is encrypted with Crypto and stored as a hex string, so the
         * raw id never sits in the field.
         */
        public void setId(String id) {
                //encrypt the id
                byte[] encrypted = Crypto.encrypt(id.getBytes());
                this.id = HexUtils.bytesToHex(encrypted);
        }

        public void setTitle(String title) {
                this.title = title;
        }

        public void setUploader(String uploader) {
                this.uploader = uploader;
        }

        public String getDemoLink() {
                return demoLink;
        }

        /**
         * Reverses setId by turning the hex string back into bytes, decrypting them and building a
         * String with the platform charset. This matches the charset getBytes uses in setId.
         * Returns null when no id was set.
         */
        public String getId() {
                if(id != null) {
                        byte[] bytes = HexUtils.hexToBytes(id);
                        byte[] decrypted = Crypto.decrypt(bytes);
                        return new String(decrypted);
                }
                return null;
        }

        public String getTitle() {
                return title;
        }

        @Deprecated
        public String getUploader() {
                return uploader;
        }

        public void setDislikes(int dislikes) {
                this.dislikes = dislikes;
        }

        public void setDownloadCount(long downloadCount) {
                this.downloadCount = downloadCount;
        }

        public void setLikes(int likes) {
                this.likes = likes;
        }

        public long getDownloadCount() {
                return downloadCount;
        }

        /**
         * The stored int count is widened to long; getNumberOfDislikes does the same.
         */
        public long getNumberOfLikes() {
                return likes;
        }

        public long getNumberOfDislikes() {
                return dislikes;
        }

        public PadUser getUser() {
                return user;
        }

        public void setUser(PadUser user) {
                this.user = user;
        }
}

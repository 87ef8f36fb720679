// Stand-in for GalleryFinal (not served by any registry): what the picker offers; only crop changes the result here.
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    private final boolean crop;

    private FunctionConfig(boolean crop) {
        this.crop = crop;
    }

    public boolean isCrop() {
        return crop;
    }

    /** Camera, edit, rotate and preview are buttons of the picker's screens, which the stand-in does not show. */
    public static class Builder {
        private boolean crop;

        public Builder setEnableCamera(boolean enable) {
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            crop = enable;
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            return this;
        }

        public Builder setCropSquare(boolean square) {
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(crop);
        }
    }
}

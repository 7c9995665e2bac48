/*
 * Holds the position, rotation, scale and alpha of a layer transform. add combines only position
 * and rotation, while copyScale and copyAlpha replace the other parts, matching MotionGroup's
 * per-tag handling.
 */
package jp.co.sellenix.grisaia.billing;

class Transform {
   public float posX;
   public float posY;
   public float rotX;
   public float rotY;
   public float rotZ;
   public float scaleX;
   public float scaleY;
   public float alpha;

   public Transform() {
      this.reset();
   }

   /**
    * Zeroes scale too, and MotionGroup skips setting the layer scale while scaleX is 0.
    */
   public void reset() {
      this.rotX = 0.0F;
      this.rotY = 0.0F;
      this.rotZ = 0.0F;
      this.posX = 0.0F;
      this.posY = 0.0F;
      this.scaleX = 0.0F;
      this.scaleY = 0.0F;
      this.alpha = 0.0F;
   }

   public void set(float posX, float posY, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float alpha) {
      this.posX = posX;
      this.posY = posY;
      this.rotX = rotX;
      this.rotY = rotY;
      this.rotZ = rotZ;
      this.scaleX = scaleX;
      this.scaleY = scaleY;
      this.alpha = alpha;
   }

   /**
    * Scale and alpha are left untouched.
    */
   public void add(Transform other) {
      this.posX = this.posX + other.posX;
      this.posY = this.posY + other.posY;
      this.rotX = this.rotX + other.rotX;
      this.rotY = this.rotY + other.rotY;
      this.rotZ = this.rotZ + other.rotZ;
   }

   public void copyScale(Transform other) {
      this.scaleX = other.scaleX;
      this.scaleY = other.scaleY;
   }

   public void copyAlpha(Transform other) {
      this.alpha = other.alpha;
   }

   @Override
   public String toString() {
      return new StringBuilder(String.valueOf(this.getClass().getSimpleName())).append(" : x=").append(this.posX)
            .append(", y=").append(this.posY).append(", rx=").append(this.rotX).append(", ry=").append(this.rotY)
            .append(", rz=").append(this.rotZ).append(", sx=").append(this.scaleX).append(", sy=").append(this.scaleY)
            .append(", alpha=").append(this.alpha).toString();
   }
}

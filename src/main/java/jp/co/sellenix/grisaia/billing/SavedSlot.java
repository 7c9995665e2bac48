/*
 * Records one scene's id and its captured x/y so that MotionGroup.applyFromSaved can reposition it
 * relative to scroll.
 */
package jp.co.sellenix.grisaia.billing;

class SavedSlot {
   final MotionGroup owner;
   public int charId;
   public int posX;
   public int posY;

   SavedSlot(MotionGroup owner, int charId, int[] position) {
      this.owner = owner;
      this.charId = charId;
      this.posX = position[0];
      this.posY = position[1];
   }

   /**
    * A null position leaves the slot unchanged.
    */
   public void assign(int charId, int[] position) {
      if(position != null) {
         this.charId = charId;
         this.posX = position[0];
         this.posY = position[1];
      }
   }
}

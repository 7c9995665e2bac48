/*
 * Holds fixed-size arrays of sprites and textures behind one lock. The constructor sizes the
 * arrays, allocate fills empty slots with new objects, and release closes or releases each object
 * and drops the arrays. Once released, the arrays stay null, so allocate does nothing on that pool
 * again.
 */
package jp.co.sellenix.grisaia.billing;

import jp.co.sellenix.advsys.resource.ResourceObject;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

public class ResourcePool {
   public Sprite[] drawables;
   private int drawCount;
   public Texture[] textures;
   private int textureCount;
   public ResourceObject[] objects;
   public int objectCount;
   /**
    * Created last in the constructor; while it is null, allocate and release return at once.
    */
   private Object lock;

   public ResourcePool(int drawableCount, int textureCount) {
      this.textures = null;
      this.drawables = null;
      this.drawCount = 0;
      this.textureCount = 0;
      this.lock = null;
      this.objects = null;
      this.objectCount = 0;
      // lock does not exist yet, so this call returns immediately without changing anything.
      release();
      if(drawableCount >= 1){
         this.drawables = new Sprite[drawableCount];
      }
      if(textureCount >= 1){
         this.textures = new Texture[textureCount];
      }
      
      // Counts are stored even when no array was made; the null checks in allocate and release
      // keep a count below 1 from being used.
      this.drawCount = drawableCount;
      this.textureCount = textureCount;
      this.objectCount = 0;
      this.lock = new Object();
      return;
   }

   /**
    * Only null slots are filled, so repeated calls keep existing objects.
    */
   public void allocate() {
      if(this.lock == null){
         return;
      }
      
      synchronized(this.lock){
         int loop;
         
         if(this.drawables != null){
            loop = 0;
            
            while(loop < this.drawCount){
               if(this.drawables[loop] == null){
                  this.drawables[loop] = new Sprite();
               }
               loop = loop + 1;
            }
         }
         
         if(this.textures != null){
            loop = 0;
            while(loop < this.textureCount){
               if(this.textures[loop] == null){
                  this.textures[loop] = new Texture();
               }
               loop = loop + 1;
            }
         }
      }
      
      return;
   }

   public void release() {
      if(this.lock == null){
         return;
      }
      
      synchronized(this.lock){
         int loop;

         if(this.drawables != null){
            loop = 0;
            
            while(loop < this.drawCount){
               if(this.drawables[loop] != null){
                  this.drawables[loop].close();
                  this.drawables[loop] = null;
               }
               loop = loop + 1;
            }
   
            this.drawables = null;
            this.drawCount = 0;
         }
         
         if(this.textures != null){
            loop = 0;
            while(loop < this.textureCount){
               if(this.textures[loop] != null){
                  this.textures[loop].release();
                  this.textures[loop] = null;
               }
               loop = loop + 1;
            }
   
            this.textures = null;
            this.textureCount = 0;
         }
         
         // objects is not created in this class; its entries are only dropped, with nothing
         // closed.
         if(this.objects != null){
            loop = 0;
            while(loop < this.objectCount){
               if(this.objects[loop] != null){
                  this.objects[loop] = null;
               }
               loop = loop + 1;
            }
   
            this.objects = null;
            this.objectCount = 0;
         }
      }
      
      return;
   }

}

/*
 * Keeps every registered sprite in one doubly linked list headed by a sentinel node, sorted by
 * draw order (getBufferSize) from highest to lowest, and draws the sprites in that order. Nodes
 * come from a fixed pool of 512, and nodeMap finds a sprite's node for removal; pendingRelease on
 * a sprite marks that it is in the list. updateSprites re-sorts after draw orders change and then
 * calls save on each sprite, while drawAll draws enabled sprites inside the Z range. Both take the
 * instance lock and drawLock.
 */
package jp.co.sellenix.androidlib.graphics;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.util.LogUtil;

public class SpriteManager {

  /**
   * Sentinel that holds no sprite; the list starts at rootNode.next.
   */
  private final SpriteNode rootNode;
  private Stack nodePool;
  private Map nodeMap;
  private int drawnCount = 0;
  
  private static SpriteManager instance = new SpriteManager();
  
  private int maxZ;
  private int minZ;
  private ReentrantLock drawLock = new ReentrantLock();
  private ReentrantLock updateLock = new ReentrantLock();
  
  public LinkedList drawList = null;
  
  /**
   * Pre-allocates 512 nodes; once all are in use, further sprites are refused with an error.
   */
  protected SpriteManager() {
    rootNode = new SpriteNode(this);
    nodePool = new Stack();
    nodeMap = Collections.synchronizedMap(new HashMap());
    for(int i = 0; i < 512; i++) {
      nodePool.push(new SpriteNode(this));
    }
    drawList = new LinkedList();
    resetZRange();
  }

  public static SpriteManager getInstance() {
    return instance;
  }

  /**
   * Walks forward from initialNode past nodes with a strictly higher order and inserts after the
   * last one, so among equal orders the newest sprite comes first: orders 50, 40, 40 plus a new 40
   * give 50, 40 (new), 40, 40. A sprite already marked pendingRelease is skipped, which prevents a
   * second node, and an empty pool leaves the sprite unmarked.
   */
  private synchronized void insertSorted(SpriteNode initialNode, RenderObject sprite) {
    if(sprite.pendingRelease) {
      return;
    }
    if(nodePool.empty()) {
      LogUtil.error("Sprite List is Empty");
      return;
    }
    SpriteNode node = (SpriteNode) nodePool.pop();
    SpriteNode current = initialNode;
    int bufferSize = sprite.getBufferSize();
    while(current != null) {
      int nextOrder = 0x30;
      if(current.next != null) {
        nextOrder = current.next.sprite.getBufferSize();
      }
      if((current.next != null) && (nextOrder > bufferSize)) {
        current = current.next;
      } else {
        current.insertAfter(node);
        node.sprite = sprite;
        nodeMap.put(sprite, node);
        node = null;
        break;
      }
    }

    if(node != null) {
      nodePool.push(node);
    }
    sprite.pendingRelease = true;
  }
  
  public void setZRange(int maxZ, int minZ) {
    // An inverted range collapses to the single value minZ, so setZRange(10, 50) gives a max of 50
    // and a min of 50.
    if (maxZ < minZ) {
      this.maxZ = minZ;
    } else {
      this.maxZ = maxZ;
    }
    this.minZ = minZ;
  }
  
  /**
   * drawnCount counts every node visited, drawn or not. An exception from a sprite ends the pass
   * and is printed only in debug mode.
   */
  public synchronized void drawAll(GL10 gl) {
    try {
      drawLock.lockInterruptibly();
      try {
        SpriteNode node = rootNode.next;
        drawnCount = 0;
        while(node != null) {
          drawnCount++;
          if(node.sprite != null) {
            int drawOrder = node.sprite.getBufferSize();
            if(node.sprite.savedState.enabled &&
                drawOrder <= maxZ &&
                drawOrder >= minZ) {
              node.sprite.draw(gl);
            }
          }
          node = node.next;
        }
      } catch(Exception e) {
        if(EngineCore.debugMode) {
          e.printStackTrace();
        }
      } finally {
        drawLock.unlock();
      }
    } catch (InterruptedException e) {
      LogUtil.error("SpriteManager:" + e.getMessage());
    }
  }
  
  synchronized void add(RenderObject sprite) {
    insertSorted(rootNode, sprite);
  }
  
  public void resetZRange() {
    setZRange(0x7ffffff, 0x00000030);
  }

  /**
   * Returns the node to the pool; pendingRelease is cleared even when no node was found.
   */
  synchronized void remove(RenderObject sprite) {
    if(sprite.pendingRelease) {
      if(!nodeMap.containsKey(sprite)) {
        LogUtil.error("not found sprite from Draw List");
      } else {
        SpriteNode node = (SpriteNode) nodeMap.get(sprite);
        node.unlink();
        node.clear();
        nodeMap.remove(sprite);
        nodePool.push(node);
      }
      sprite.pendingRelease = false;
    }
  }

  public int getMaxZ() {
    return maxZ;
  }

  public int getMinZ() {
    return minZ;
  }

  public int getDrawnCount() {
    return drawnCount;
  }
  
  /**
   * Tries drawLock at once, then waits up to 3 ms, and returns false if it still cannot get it.
   * Any node whose order is lower than its successor's is removed and reinserted starting at that
   * successor, and the scan restarts from the head until a full pass finds the list in descending
   * order. Then save is called on each sprite.
   */
  public synchronized boolean updateSprites() {
    try {
      if (drawLock.tryLock()
          || drawLock.tryLock(3, TimeUnit.MILLISECONDS)) {
        try {
          SpriteNode current = rootNode.next;
          do {
            if(current == null) {
              if (EngineCore.debugMode) {
              }
              break;
            }
            if((current.sprite != null) && (current.next != null) && 
                (current.next.sprite != null)) {
              if(current.sprite.getBufferSize() < 
                  current.next.sprite.getBufferSize()) {
                RenderObject sprite = current.sprite;
                SpriteNode hint = current.next;
                remove(sprite);
                insertSorted(hint, sprite);
                current = rootNode.next;
              } else {
                current = current.next;
              }
            } else {
              current = current.next;
            }
          } while(current != null);
          
          SpriteNode node = rootNode.next;
          drawnCount = 0;
          while(node != null) {
            if(node.sprite != null) {
              node.sprite.save();
            }
            node = node.next;
          }
        } catch(Exception e) {
          if (EngineCore.debugMode) {
            e.printStackTrace();
          }
        } finally {
          drawLock.unlock();
        }
      } else {
        LogUtil.error("SpriteManager::updateSpriteInfo() : Failed lock");
        return false;
      }
    } catch (InterruptedException e) {
      return false;
    }
    return true;
  }
}

/*
 * Node of SpriteManager's doubly linked draw list. insertAfter detaches the given node before
 * splicing it in, so a node sits in only one place, and clear also drops the sprite before the
 * node goes back to the pool.
 */
package jp.co.sellenix.androidlib.graphics;

class SpriteNode {
  final SpriteManager manager;
  public SpriteNode prev;
  public SpriteNode next;

  public RenderObject sprite;
  
  public SpriteNode(SpriteManager parent) {
    this.manager = parent;
    this.prev = null;
    this.next = null;
    this.sprite = null;
  }

  public void clear() {
    unlink();
    prev = null;
    next = null;
    sprite = null;
  }

  public void insertAfter(SpriteNode node) {
    node.unlink();
    node.next = this.next;
    node.prev = this;
    if(next != null) {
      next.prev = node;
    }
    next = node;
  }
  
  public void unlink() {
    if(next != null) {
      next.prev = prev;
    }
    if(prev != null) {
      prev.next = next;
    }
    prev = null;
    next = null;
  }
}

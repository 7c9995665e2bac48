/*
 * Declares an empty package-private class with no fields or methods.
 */
package jp.co.sellenix.androidlib.graphics;

class Placeholder {

}

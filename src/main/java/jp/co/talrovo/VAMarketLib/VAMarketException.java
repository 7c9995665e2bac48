/*
 * Keeps its text in its own field and returns it from toString alone, without the class name.
 */
package jp.co.talrovo.VAMarketLib;

public class VAMarketException extends Exception {
    private String message=null;

    public VAMarketException(String message){
        this.message=message;
    };

    @Override
    public String toString(){
        return this.message;
    }
}

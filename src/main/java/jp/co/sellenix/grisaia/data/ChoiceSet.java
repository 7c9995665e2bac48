/*
 * Pairs one array of reply strings with the ChoiceTable that created it.
 */
package jp.co.sellenix.grisaia.data;

class ChoiceSet {
    
    final ChoiceTable owner;
    String[] options = null;
    ChoiceSet(final ChoiceTable owner, final String[] options){
        this.owner = owner;
        this.options = options;
    }
}

/*
 * Holds one character together with an integer position as a plain mutable pair, stored and
 * returned by setters and getters without any checks.
 */
package cn.meldetro.app.main.model;

public class SpellLetterModel {
    private char spell;
    private int position;

    public char getSpell() {
        return spell;
    }

    public void setSpell(char spell) {
        this.spell = spell;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}

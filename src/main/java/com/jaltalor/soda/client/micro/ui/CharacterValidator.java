/*
 * Decides whether one character at a given position in a string is accepted.
 */
package com.jaltalor.soda.client.micro.ui;

public interface CharacterValidator {
  boolean validateCharacter(char ch, int pos, String str);
}

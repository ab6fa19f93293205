/*
 * Empty class with no fields or methods beyond its type.
 */
package com.jaltalor.soda.client.blackberry;

public class BlackberryAudioVarItem {
}

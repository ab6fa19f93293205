// Stand-in for the missing de.belrovo.polish framework: the choice types of a ChoiceGroup.
package de.belrovo.polish.ui;

public interface Choice {
	int EXCLUSIVE = 1;
	int MULTIPLE = 2;
	int POPUP = 4;
}

// Stand-in for the missing de.belrovo.polish framework: base of the container views a style names (no layout is done).
package de.belrovo.polish.ui;

public abstract class ContainerView {
}

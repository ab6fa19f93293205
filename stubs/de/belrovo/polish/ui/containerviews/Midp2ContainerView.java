// Stand-in for the missing de.belrovo.polish framework: a container view a style names (no layout is done).
package de.belrovo.polish.ui.containerviews;

import de.belrovo.polish.ui.ContainerView;

public class Midp2ContainerView extends ContainerView {
}

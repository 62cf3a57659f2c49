/*
 * An ArrayList of Level that adds no members of its own.
 */
package es.av.quizPlatform.base;

import java.util.ArrayList;

public class LevelList extends ArrayList<Level> {

	private static final long serialVersionUID = 1L;

}

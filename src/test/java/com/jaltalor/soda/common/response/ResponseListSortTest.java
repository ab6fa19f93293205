/*
 * Adds Smith and then Jones, and asks getResponses to order them with a name comparator. Jones
 * must come first, which shows the enumeration follows the comparator rather than insertion order.
 */
package com.jaltalor.soda.common.response;

import static org.junit.Assert.assertEquals;

import java.util.Enumeration;

import org.junit.Test;

/** The response list's sort, which the task's response list shows its rows in. */
public class ResponseListSortTest {

	@Test
	public void twoResponsesAreSorted() {
		ResponseList list = new ResponseList();
		for (String name : new String[] {"Smith", "Jones"}) {
			Response response = new Response();
			response.setName(name);
			list.addResponse(response);
		}
		Enumeration sorted = list.getResponses((a, b) -> ((Response) a).getName().compareTo(((Response) b).getName()));
		assertEquals("Jones", ((Response) sorted.nextElement()).getName());
	}
}

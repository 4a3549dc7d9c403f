// Stand-in for Facebook's Graph reply; the object itself goes to the callback.
package com.facebook;

public class GraphResponse {
}

/*
 * Stand-in for JSR-179 (Location API), which no served package provides: only the members the
 * application calls. See README.md.
 */
package javax.microedition.location;

public class Criteria {
}

/*
 * Declares an empty class with no members or behavior.
 */
package obrador.Utils.Discord;

public class EventListener {}

/*
 * Kinds of message that LoggerManager.Console calls take as their first argument.
 */
package obrador.Enums;

public enum LoggerType {
	TEXT,
	PREFIX,
	DEBUG,
	INFO,
	WARN,
	ERROR
}

/*
 * Tagged range whose class gives it reference, not value, equality.
 */
package app.assistant

class Span(val start: Int, val end: Int, val kind: String)

package app.assistant

/**
 * A Piece made of plain text.
 */
class TextChunk(val text: String) : Piece()

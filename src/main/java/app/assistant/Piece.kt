package app.assistant

/** A piece of text to encode: plain text, or an added token found in it. */
sealed class Piece

/** An added token matched in the text, encoded as its own id. */
class SpecialPiece(val id: Int) : Piece()

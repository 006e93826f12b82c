/*
 * Open parser base that adds nothing to ProtocolHelper's inherited members.
 */
package app.parse

import app.core.ProtocolHelper

open class ParserBase : ProtocolHelper()

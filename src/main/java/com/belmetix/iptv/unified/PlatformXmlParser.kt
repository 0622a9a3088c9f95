/*
 * Streams an XMLTV document through a pull parser and reports each channel and programme to the
 * callback as soon as its closing tag is read. Local variables carry state through the event loop:
 * a channel's id and display names, and a programme's channel, start, stop, title and description.
 * Text from TEXT and CDATA events goes into one shared buffer, which every start and end tag
 * clears, so an end tag sees only the text read since the previous tag. XmltvGuideParser turns the
 * start and stop attributes into numbers.
 */
package com.belmetix.iptv.unified

import okio.buffer
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

object PlatformXmlParser {
    private val WHITESPACE_REGEX = Regex("\\s+")

    @Throws(IOException::class, XmlPullParserException::class)
    fun parse(source: okio.Source, onEvent: (XmlEvent) -> Unit) {
        val factory = org.xmlpull.v1.XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = false
        val parser = factory.newPullParser()

        // Convert okio.Source to InputStream
        val inputStream = source.buffer().inputStream()
        // A null encoding lets the parser detect the encoding from the document itself.
        parser.setInput(inputStream, null)

        var curChannelId: String? = null
        val names = mutableSetOf<String>()
        var curProgCh: String? = null
        var curStart = 0L
        var curStop = 0L
        var curTitle: String? = null
        var curDesc: String? = null
        val textBuffer = StringBuilder()

        // Reuse the XMLTV date parsing of XmltvGuideParser
        val xmltvHelper = XmltvGuideParser()

        var eventType = parser.eventType
        while (eventType != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                org.xmlpull.v1.XmlPullParser.START_TAG -> {
                    textBuffer.setLength(0)
                    val tag = parser.name
                    if (tag == "channel") {
                        curChannelId = parser.attr("id")?.trim()
                        // Clearing here keeps the previous channel's display names out of this
                        // one.
                        names.clear()
                    } else if (tag == "programme") {
                        curProgCh = parser.attr("channel")?.trim()
                        curStart = xmltvHelper.parseXmltvDate(parser.attr("start")?.trim())
                        curStop = xmltvHelper.parseXmltvDate(parser.attr("stop")?.trim())
                        curTitle = null
                        curDesc = null
                    }
                }

                org.xmlpull.v1.XmlPullParser.TEXT, org.xmlpull.v1.XmlPullParser.CDSECT -> {
                    val text = parser.text
                    // Whitespace-only chunks are dropped, so indentation between elements never
                    // reaches the buffer.
                    if (!text.isNullOrBlank()) textBuffer.append(text)
                }

                org.xmlpull.v1.XmlPullParser.END_TAG -> {
                    when (parser.name) {
                        "display-name" -> {
                            val txt = textBuffer.toString().trim()
                            // Names are kept only inside a channel that has an id; the set drops
                            // repeated names and keeps their first-seen order.
                            if (curChannelId != null && txt.isNotBlank()) names.add(txt)
                        }
                        "channel" -> {
                            // A channel with a missing or blank id is skipped, but its state is
                            // still reset.
                            if (curChannelId != null && curChannelId.isNotBlank()) {
                                // toList copies the names, so the clear at the next channel start
                                // leaves the emitted list unchanged.
                                onEvent(XmlEvent.ChannelFound(curChannelId, names.toList()))
                            }
                            curChannelId = null
                        }
                        "title" -> {
                            val txt = textBuffer.toString().trim()
                            // If a programme has two title elements, the last non-blank one wins.
                            if (curProgCh != null && txt.isNotBlank()) curTitle = txt
                        }
                        "desc" -> {
                            val txt = textBuffer.toString().trim()
                            if (curProgCh != null && txt.isNotBlank()) curDesc = txt
                        }
                        "programme" -> {
                            // A programme is emitted even without a title or description, which
                            // then stay null.
                            if (curProgCh != null) {
                                onEvent(XmlEvent.ProgrammeFound(curProgCh, curTitle, curDesc, curStart, curStop))
                            }
                            curProgCh = null
                            curTitle = null
                            curDesc = null
                        }
                    }
                    textBuffer.setLength(0)
                }
            }
            eventType = parser.next()
        }
    }

    private fun org.xmlpull.v1.XmlPullParser.attr(name: String): String? {
        // The plain lookup comes first; the index scan catches attributes that this lookup does
        // not return.
        val direct = getAttributeValue(null, name)
        if (direct != null) return direct
        for (i in 0 until attributeCount) {
            if (getAttributeName(i) == name) return getAttributeValue(i)
        }
        return null
    }
}

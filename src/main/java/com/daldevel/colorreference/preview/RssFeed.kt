/*
 * Turns an RSS or Atom feed string into a capped, deduplicated, newest-first list of NewsEntity
 * rows. parse first rejects oversized input or any DTD or entity declaration. It then streams the
 * XML through a SAX handler whose fields hold the title, link, date and categories of the current
 * item or entry, and are reset whenever one opens. When an item closes, parseDate converts its
 * date and classify picks a category from its title and category words, falling back to the
 * source's category.
 */
package com.daldevel.colorreference.preview

import java.io.StringReader
import java.net.URI
import java.security.MessageDigest
import java.time.Instant
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import javax.xml.parsers.SAXParserFactory
import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.helpers.DefaultHandler

object RssFeed {
    fun parse(xml: String, source: FeedSource, verified: Long): List<NewsEntity> {
        // Bounded input size; documents declaring a DTD or entities are refused outright
        require(xml.length <= 4_000_000 && !xml.contains("<!DOCTYPE", true) && !xml.contains("<!ENTITY", true))
        val items = mutableListOf<NewsEntity>()
        val handler = object : DefaultHandler() {
            var inside = false; var field = ""; var title = ""; var link = ""; var date = ""
            val category = StringBuilder(); val text = StringBuilder()
            override fun startElement(uri: String?, localName: String?, qName: String?, attrs: Attributes) {
                // Strips any prefix from the element name, so "dc:date" is matched as "date";
                // qName is the backup when localName is blank.
                val name = (localName.takeIf { !it.isNullOrBlank() } ?: qName.orEmpty()).substringAfter(':')
                if (name == "item" || name == "entry") { inside = true; title = ""; link = ""; date = ""; category.clear() }
                // Atom entries carry their link in an href attribute; it is taken only when rel is
                // missing or "alternate".
                if (inside) { field = name; text.clear(); if (name == "link" && attrs.getValue("href") != null && (attrs.getValue("rel") == null || attrs.getValue("rel") == "alternate")) link = attrs.getValue("href") }
            }
            // Appending stops once the buffer holds 5000 chars, so one last chunk can still push
            // it past that.
            override fun characters(ch: CharArray, start: Int, length: Int) { if (inside && text.length < 5000) text.append(ch, start, length) }
            override fun endElement(uri: String?, localName: String?, qName: String?) {
                val name = (localName.takeIf { !it.isNullOrBlank() } ?: qName.orEmpty()).substringAfter(':')
                if (!inside) return
                val value = text.toString().trim()
                // A date from "updated" is used only when no date has been read yet, so a
                // "published" value always wins over it. Link text counts only if it starts with
                // "http". Categories pile up, each with a leading space.
                when (name) {
                    "title" -> title = value.take(300); "link" -> if (value.startsWith("http")) link = value; "category" -> category.append(' ').append(value); "pubDate", "published", "updated", "date" -> if (date.isBlank() || name != "updated") date = value
                }
                if (name == "item" || name == "entry") {
                    inside = false
                    // A date that fails both formats becomes null, and the item is then dropped.
                    val published = parseDate(date)
                    val uri = runCatching { URI(link) }.getOrNull()
                    // The 100-item cap counts items before deduplication, so fewer than 100 may be
                    // returned.
                    if (title.isNotBlank() && uri?.scheme == "https" && published != null && items.size < 100) {
                        // Stable id derived from the article link
                        val id = MessageDigest.getInstance("SHA-256").digest(link.toByteArray()).joinToString("") { "%02x".format(it) }
                        items += NewsEntity(id, title, "", "en", classify("$title $category", source.category), source.publisher, published, null, link, null, "", "Industry News", false, verified)
                    }
                }
                // Clearing here keeps text from one element out of the next element.
                text.clear(); field = ""
            }
        }
        val factory = SAXParserFactory.newInstance().apply { isNamespaceAware = true }
        // External general and parameter entities are not resolved during parsing.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        factory.newSAXParser().parse(InputSource(StringReader(xml)), handler)
        // When links repeat, the first item with a given sourceUrl is kept; the result is then
        // sorted newest first.
        return items.distinctBy { it.sourceUrl }.sortedByDescending { it.publishedAt }
    }
    /**
     * Tries an ISO-8601 instant first, then the RFC 1123 form used by RSS pubDate; returns null if
     * neither parses.
     */
    fun parseDate(text: String): Long? = runCatching { Instant.parse(text).toEpochMilli() }.getOrNull()
        ?: runCatching { ZonedDateTime.parse(text, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() }.getOrNull()
    /**
     * The first matching rule wins and matches are plain substrings, so "painted chair" gives
     * "Interior" before "Furniture" is checked.
     */
    fun classify(text: String, fallback: String) = when {
        listOf("fashion", "runway", "textile").any { it in text.lowercase() } -> "Fashion"
        listOf("interior", "paint", "wallpaper").any { it in text.lowercase() } -> "Interior"
        listOf("chair", "sofa", "furniture", "table").any { it in text.lowercase() } -> "Furniture"
        listOf("graphic", "typograph", "branding").any { it in text.lowercase() } -> "Graphic Design"
        listOf("architect", "house", "building").any { it in text.lowercase() } -> "Architecture"
        else -> fallback
    }
}

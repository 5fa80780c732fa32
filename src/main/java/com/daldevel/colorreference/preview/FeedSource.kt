package com.daldevel.colorreference.preview

/** An RSS or Atom feed read when no JSON feed is set; category is the fallback when no keyword matches. */
data class FeedSource(val publisher: String, val url: String, val category: String)

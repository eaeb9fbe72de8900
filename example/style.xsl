<?xml version="1.0"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="yes"/>
  <xsl:param name="after" select="0"/>
  <xsl:template match="/library">
    <catalog count="{count(book[@year &gt; $after])}">
      <xsl:apply-templates select="book[@year &gt; $after]"/>
    </catalog>
  </xsl:template>
  <xsl:template match="book">
    <entry ref="#{@id}" year="{@year}">
      <xsl:value-of select="title"/> by <xsl:value-of select="author"/>
    </entry>
  </xsl:template>
</xsl:stylesheet>

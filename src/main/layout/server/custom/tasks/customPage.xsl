<?xml version="1.0"?>
<!-- Turns a plug-in's UI descriptor into its page (shortcuts.html): the menu item's name as heading,
     then the rest of the descriptor, copied as HTML. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/*">
    <h2><xsl:value-of select="menuItem/@name"/></h2>
    <xsl:apply-templates select="node()[not(self::menuItem or self::icon)]"/>
  </xsl:template>
  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>
</xsl:stylesheet>

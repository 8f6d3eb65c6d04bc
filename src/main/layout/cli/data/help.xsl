<?xml version="1.0" encoding="UTF-8"?>
<!-- Plain-text command reference from the help listing: cr_cli -cmd -lh '*' data/help.xsl
     A command listed under both its shorthand and its class name is printed once. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:key name="cmd" match="/listing/command" use="normalize-space(command/fullSyntax)"/>
  <xsl:template match="/">
    <xsl:for-each select="listing/command[generate-id() = generate-id(key('cmd', normalize-space(command/fullSyntax))[1])]">
      <xsl:if test="shorthand"><xsl:value-of select="normalize-space(shorthand)"/><xsl:text> </xsl:text></xsl:if>
      <xsl:value-of select="normalize-space(command/fullSyntax)"/>
      <xsl:text>&#10;  </xsl:text><xsl:value-of select="normalize-space(command/description)"/>
      <xsl:for-each select="command/arguments/argument">
        <xsl:text>&#10;  -</xsl:text><xsl:value-of select="tag"/>
        <xsl:text> (</xsl:text><xsl:value-of select="tag/@need"/><xsl:text>, </xsl:text>
        <xsl:value-of select="normalize-space(class)"/><xsl:text>) </xsl:text>
        <xsl:value-of select="normalize-space(description)"/>
      </xsl:for-each>
      <xsl:if test="command/result">
        <xsl:text>&#10;  result (</xsl:text><xsl:value-of select="normalize-space(command/result/class)"/>
        <xsl:text>) </xsl:text><xsl:value-of select="normalize-space(command/result/description)"/>
      </xsl:if>
      <xsl:text>&#10;  formatters:</xsl:text>
      <xsl:for-each select="formatters/formatter">
        <xsl:text> </xsl:text><xsl:value-of select="."/>
        <xsl:if test="@default = 'true'"><xsl:text>(default)</xsl:text></xsl:if>
      </xsl:for-each>
      <xsl:text>&#10;&#10;</xsl:text>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>

<?xml version="1.0" encoding="UTF-8"?>
<!-- "-o table" and "-o xml" of hdb.h.la, hdb.h.lq, hdb.hs.le, hdb.hr.le.
     One row per element of the result, read from the XML of the serializer
     named in ui_config.xml (RPCSerializer: a SOAP envelope whose p0 array holds one item per element).
     Every cell gets text ("-" when empty), as the table formatter requires. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" exclude-result-prefixes="xsi">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>
  <xsl:template match="/">
    <hosts>
      <columns>
        <column width="44">ID</column>
        <column width="20">Name</column>
        <column width="10">OS</column>
        <column width="30">Description</column>
      </columns>
      <xsl:for-each select="//p0/item[*]">
        <host>
          <id><xsl:call-template name="v"><xsl:with-param name="x" select="mHost/mObjectID/mID"/></xsl:call-template></id>
          <name><xsl:call-template name="v"><xsl:with-param name="x" select="mHost/mName"/></xsl:call-template></name>
          <os><xsl:call-template name="v"><xsl:with-param name="x" select="mHost/mOSName"/></xsl:call-template></os>
          <description><xsl:call-template name="v"><xsl:with-param name="x" select="mHost/mDescription"/></xsl:call-template></description>
        </host>
      </xsl:for-each>
    </hosts>
  </xsl:template>
  <!-- Versions print as major.minor, enumerations as their name, IDs and plain fields as text. -->
  <xsl:template name="v">
    <xsl:param name="x"/>
    <xsl:choose>
      <xsl:when test="$x/mMajorNumber"><xsl:value-of select="concat($x/mMajorNumber, '.', $x/mMinorNumber)"/></xsl:when>
      <xsl:when test="$x/mStringValue"><xsl:value-of select="$x/mStringValue"/></xsl:when>
      <xsl:when test="string($x)"><xsl:value-of select="$x"/></xsl:when>
      <xsl:otherwise>-</xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>

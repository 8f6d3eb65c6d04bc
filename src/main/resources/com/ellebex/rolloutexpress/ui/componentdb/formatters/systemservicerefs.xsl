<?xml version="1.0" encoding="UTF-8"?>
<!-- "-o table" and "-o xml" of cdb.ssr.la.
     One row per element of the result, read from the XML of the serializer
     named in ui_config.xml (RPCSerializer: a SOAP envelope whose p0 array holds one item per element).
     Every cell gets text ("-" when empty), as the table formatter requires. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" exclude-result-prefixes="xsi">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>
  <xsl:template match="/">
    <systemservicerefs>
      <columns>
        <column width="44">ID</column>
        <column width="25">Name</column>
        <column width="20">Component</column>
        <column width="30">Description</column>
      </columns>
      <xsl:for-each select="//p0/item[*]">
        <systemserviceref>
          <id><xsl:call-template name="v"><xsl:with-param name="x" select="mImpl/mObjectID/mID"/></xsl:call-template></id>
          <name><xsl:call-template name="s"><xsl:with-param name="x" select="concat(mImpl/mPluginName, mImpl/mSimpleName)"/></xsl:call-template></name>
          <component><xsl:call-template name="v"><xsl:with-param name="x" select="mImpl/mInstCompName"/></xsl:call-template></component>
          <description><xsl:call-template name="v"><xsl:with-param name="x" select="mImpl/mDescription"/></xsl:call-template></description>
        </systemserviceref>
      </xsl:for-each>
    </systemservicerefs>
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
  <xsl:template name="s">
    <xsl:param name="x"/>
    <xsl:value-of select="$x"/>
    <xsl:if test="not(string($x))">-</xsl:if>
  </xsl:template>
</xsl:stylesheet>

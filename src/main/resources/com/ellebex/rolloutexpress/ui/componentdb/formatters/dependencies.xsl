<?xml version="1.0" encoding="UTF-8"?>
<!-- "-o table" and "-o xml" of cdb.ic.lod, cdb.ic.ldo.
     One row per element of the result, read from the XML of the serializer
     named in ui_config.xml (RPCSerializer: a SOAP envelope whose p0 array holds one item per element).
     Every cell gets text ("-" when empty), as the table formatter requires. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" exclude-result-prefixes="xsi">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>
  <xsl:template match="/">
    <dependencies>
      <columns>
        <column width="25">Name</column>
        <column width="44">Dependee ID</column>
        <column width="44">Dependant ID</column>
      </columns>
      <xsl:for-each select="//p0/item[*]">
        <dependency>
          <name><xsl:call-template name="v"><xsl:with-param name="x" select="mImpl/mName"/></xsl:call-template></name>
          <dependee><xsl:call-template name="v"><xsl:with-param name="x" select="mImpl/mDependeeInstalledComponentID/mID"/></xsl:call-template></dependee>
          <dependant><xsl:call-template name="v"><xsl:with-param name="x" select="mImpl/mDependantInstalledComponentID/mID"/></xsl:call-template></dependant>
        </dependency>
      </xsl:for-each>
    </dependencies>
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

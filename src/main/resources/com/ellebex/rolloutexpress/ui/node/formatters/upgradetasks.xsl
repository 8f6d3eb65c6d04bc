<?xml version="1.0" encoding="UTF-8"?>
<!-- "-o table" and "-o xml" of node.au.la.
     One row per element of the result, read from the XML of the serializer
     named in ui_config.xml (RPCSerializer: a SOAP envelope whose p0 array holds one item per element).
     Every cell gets text ("-" when empty), as the table formatter requires. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" exclude-result-prefixes="xsi">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>
  <xsl:template match="/">
    <upgradetasks>
      <columns>
        <column width="44">ID</column>
        <column width="20">State</column>
        <column width="24">Start</column>
        <column width="24">End</column>
        <column width="5">OK</column>
        <column width="6">Failed</column>
      </columns>
      <xsl:for-each select="//p0/item[*]">
        <upgradetask>
          <id><xsl:call-template name="v"><xsl:with-param name="x" select="mUpgradeTaskID/mID"/></xsl:call-template></id>
          <state><xsl:call-template name="v"><xsl:with-param name="x" select="mTaskState"/></xsl:call-template></state>
          <start><xsl:call-template name="v"><xsl:with-param name="x" select="mStartTime"/></xsl:call-template></start>
          <end><xsl:call-template name="v"><xsl:with-param name="x" select="mEndTime"/></xsl:call-template></end>
          <succeeded><xsl:call-template name="v"><xsl:with-param name="x" select="mSuccessfulNodeCount"/></xsl:call-template></succeeded>
          <failed><xsl:call-template name="v"><xsl:with-param name="x" select="mFailedNodeCount"/></xsl:call-template></failed>
        </upgradetask>
      </xsl:for-each>
    </upgradetasks>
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

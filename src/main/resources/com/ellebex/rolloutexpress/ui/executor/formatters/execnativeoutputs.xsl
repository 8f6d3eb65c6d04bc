<?xml version="1.0" encoding="UTF-8"?>
<!-- "-o table" and "-o xml" of pe.p.en.
     One row per element of the result, read from the XML of the serializer
     named in ui_config.xml (RPCSerializer: a SOAP envelope whose p0 array holds one item per element).
     Every cell gets text ("-" when empty), as the table formatter requires. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" exclude-result-prefixes="xsi">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>
  <xsl:template match="/">
    <execnativeoutputs>
      <columns>
        <column width="44">Step ID</column>
        <column width="44">Target ID</column>
        <column width="9">Exit Code</column>
        <column width="6">Failed</column>
      </columns>
      <xsl:for-each select="//p0/item[*]">
        <execnativeoutput>
          <step><xsl:call-template name="v"><xsl:with-param name="x" select="mStepID/mID"/></xsl:call-template></step>
          <target><xsl:call-template name="v"><xsl:with-param name="x" select="mTargetID/mID"/></xsl:call-template></target>
          <exitcode><xsl:call-template name="v"><xsl:with-param name="x" select="mExitCode"/></xsl:call-template></exitcode>
          <failed><xsl:call-template name="s"><xsl:with-param name="x" select="boolean(mStepFailed/*)"/></xsl:call-template></failed>
        </execnativeoutput>
      </xsl:for-each>
    </execnativeoutputs>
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
